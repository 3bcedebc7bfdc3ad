package com.ixbebex.crm.ui.marketing.customer

/**
 * The "more" menu of a public-sea customer; CustomerActionClickListener picks the sea actions from
 * the detail screen's fromSea.
 */
class OcMorePopMenuActivity : CustomerOperateActivity()
