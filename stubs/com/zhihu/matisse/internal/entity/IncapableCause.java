// Stand-in for Matisse (com.zhihu.matisse), which the registry doesn't serve: why a filter refuses a
// file; the message is shown to the user.
package com.zhihu.matisse.internal.entity;

/**
 * Message only; Matisse's version adds a title and a form.
 */
public class IncapableCause {
    private final String message;

    public IncapableCause(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
