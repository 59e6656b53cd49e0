/*
 * Stand-in for the Zql SQL parser (org.gibello.zql), which no package registry serves.
 * ZExp replaces Zql's common type of parsed SQL expressions; it is written from what
 * resourcecache/observer reads (ZExpression and ZConstant implement it).
 */
package org.gibello.zql;

import java.io.Serializable;

/**
 * Any parsed SQL expression: a constant, a column name or an operator with its operands.
 * toString() gives the expression back as SQL text.
 */
public interface ZExp extends Serializable {
}
