/*
 * Marker interface that makes workflow beans Serializable without adding any methods.
 */
package com.pelnetro.ucap.workflow.bean;

import java.io.Serializable;

public interface BeanResource extends Serializable {

}
