/*
 * Empty type with no fields or methods.
 */
package com.pelnetro.ucap.wordinfo;

public class WordFormItem {

}
