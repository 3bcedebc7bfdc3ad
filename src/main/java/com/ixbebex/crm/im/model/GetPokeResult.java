/*
 * Wraps an int poke status and gives a boolean view of it.
 */
package com.ixbebex.crm.im.model;

public class GetPokeResult {

    /**
     * pokeStatus : 1 //0 没有接收群震动命令 1 接收群震动命令
     */

    private int pokeStatus;

    public int getPokeStatus() {
        return pokeStatus;
    }

    public void setPokeStatus(int pokeStatus) {
        this.pokeStatus = pokeStatus;
    }

    /**
     * True only when the status is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isReceivePokeMessage() {
        return pokeStatus == 1 ? true :false;
    }
}
