/*
 * Holds one shared list of organization nodes in an eagerly created singleton. The picker writes
 * it, and readers take the live list.
 */
package com.ixbebex.crm.util;

import com.ixbebex.crm.entity.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品可见部门的临时选择: the department tree, with its selection flags, that the department picker
 * (ProductSelectDepartmentActivity) confirmed last, kept while a product is created or edited so
 * that the picker reopens on it and the product screen saves it. The product screen clears it when
 * it closes.
 */
public class ProductSelectTempDataUtil {

    private static final ProductSelectTempDataUtil INSTANCE = new ProductSelectTempDataUtil();

    /**
     * The list object never changes. Setting and clearing only change its contents, so a reference
     * obtained earlier sees later replacements.
     */
    private final List<OrganizationInfo> organizationInfoList = new ArrayList<>();

    private ProductSelectTempDataUtil() {
    }

    public static ProductSelectTempDataUtil getInstance() {
        return INSTANCE;
    }

    /** The confirmed tree, empty until the picker has been confirmed once. */
    public List<OrganizationInfo> getOrganizationInfoList() {
        // The kept list itself is returned, so changes made through it change the kept selection.
        return organizationInfoList;
    }

    /** Replaces the kept tree with the picker's (the same node objects, not copies). */
    public void setOrganizationInfoList(List<OrganizationInfo> list) {
        organizationInfoList.clear();
        // A null list leaves the kept list empty.
        if (list != null) {
            organizationInfoList.addAll(list);
        }
    }

    public void clear() {
        organizationInfoList.clear();
    }
}
