/*
 * A sample interaction that rewrites view rows. execute reads InteractionParams from the base
 * class's interaction parameter, sets the named column in every row map to a fixed text, and
 * returns that same list.
 */
package com.pelnetro.ucap.viewimpl;

import com.pelnetro.ucap.interactionimpl.ABaseInteraction;
import com.pelnetro.ucap.interactionimpl.IInteractionParam;

import java.util.List;
import java.util.Map;

public class InteractionConverseTest extends ABaseInteraction
{
  @SuppressWarnings("unchecked")
  public Object execute()
  { 
    // super is called on purpose: this class's own getInteractionParam always returns null.
    IInteractionParam iInteractionParam = super.getInteractionParam();
    if(iInteractionParam==null){
      return null;
    }
    // The other param must be an InteractionParams, or the cast throws ClassCastException.
    InteractionParams params =(InteractionParams)iInteractionParam.getOtherParam();
    List<Map<String,String>> datas = params.getDatas();
    //需要转换的列名
    String columnName = params.getColumnName();
    // The row maps are changed in place, so the caller's list already holds the new values.
    for (Map<String, String> data : datas) {
      //扩展功能列
      data.put(columnName, "扩展功能列值转换");
    }
    return datas;
  }

  @Override
  public IInteractionParam getInteractionParam()
  {
    // Callers that go through this override always get null, even though execute reads the base
    // class value.
    return null;
  }
}
