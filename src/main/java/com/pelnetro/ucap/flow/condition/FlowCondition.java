/*
 * Evaluates a flow editor condition as always true, calling getInteractionParam but discarding its
 * result.
 */
package com.pelnetro.ucap.flow.condition;

import com.pelnetro.ucap.interactionimpl.ABaseInteraction;

/**
 * <p>自定义流程编辑器条件交互封装类</p>
 */
public class FlowCondition extends ABaseInteraction {
    public Object execute() {
        super.getInteractionParam();
        return true;
    }
}
