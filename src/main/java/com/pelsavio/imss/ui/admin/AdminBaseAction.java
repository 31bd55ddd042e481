package com.pelsavio.imss.ui.admin;

import com.pelsavio.imss.ui.framework.BaseAction;

/**
 * Base of the admin actions.
 */
public abstract class AdminBaseAction extends BaseAction {
}
