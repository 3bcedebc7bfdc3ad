/*
 * Order confirmation holding product items, the true price as a string, and the pay type.
 */
package com.ixbebex.crm.im.model;

import java.util.List;

public class AffirmOrderQuerst {
      public  List<Product> orderItems;
      public   String orderTruePrice;
      public String payType;
}
