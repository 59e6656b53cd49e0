/*
 * Stand-in for the Zql SQL parser (org.gibello.zql), which no package registry serves.
 * ZStatement replaces Zql's common type of parsed statements; ZqlParser.readStatement returns
 * a ZInsert, ZUpdate or ZDelete.
 */
package org.gibello.zql;

import java.io.Serializable;

/**
 * One parsed SQL statement.
 */
public interface ZStatement extends Serializable {
}
