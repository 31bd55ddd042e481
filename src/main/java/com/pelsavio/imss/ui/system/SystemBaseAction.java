package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.framework.BaseAction;

/**
 * Base of the system actions.
 */
public abstract class SystemBaseAction extends BaseAction {
}
