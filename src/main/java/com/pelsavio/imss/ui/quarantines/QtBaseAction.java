package com.pelsavio.imss.ui.quarantines;

import com.pelsavio.imss.ui.framework.BaseAction;

/**
 * Base of the quarantines actions.
 */
public abstract class QtBaseAction extends BaseAction {
}
