package com.pelsavio.imss.ui.summary;

import com.pelsavio.imss.ui.framework.BaseAction;

/**
 * Base of the summary actions.
 */
public abstract class SummaryBaseAction extends BaseAction {
}
