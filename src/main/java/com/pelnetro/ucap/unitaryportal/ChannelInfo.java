/*
 * Pairs a Portlet with a PortletDisplay so ChannelManager can load, insert, update and delete both
 * together. Either part may be null, and nothing here checks that they are linked.
 */
package com.pelnetro.ucap.unitaryportal;

import com.pelnetro.ucap.platform.authorized.scheme.Portlet;
import com.pelnetro.ucap.platform.authorized.scheme.PortletDisplay;

public class ChannelInfo {
   private Portlet          portlet; // 栏目信息
   private PortletDisplay   portletDisplay; // 栏目视图信息
   public Portlet getPortlet() {
      return portlet;
   }
   public void setPortlet(Portlet portlet) {
      this.portlet = portlet;
   }
   public PortletDisplay getPortletDisplay() {
      return portletDisplay;
   }
   public void setPortletDisplay(PortletDisplay portletDisplay) {
      this.portletDisplay = portletDisplay;
   }

}
