package com.pelsavio.imss.ui.policy;

import com.pelsavio.imss.ui.framework.BaseAction;

/**
 * Base of the policy actions.
 */
public abstract class PolicyBaseAction extends BaseAction {
}
