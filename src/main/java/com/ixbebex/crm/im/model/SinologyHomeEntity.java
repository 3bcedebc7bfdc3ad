/*
 * A list of Modules, each pairing a module name with a list of ModuleInfos.
 */
package com.ixbebex.crm.im.model;

import java.util.List;

public class SinologyHomeEntity {

    public List<Modules> modules;

    public class Modules {

        public String moduleName;
        public List<ModuleInfos> moduleInfos;
    }
}
