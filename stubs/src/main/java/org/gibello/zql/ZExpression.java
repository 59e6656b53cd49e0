/*
 * Stand-in for the Zql SQL parser (org.gibello.zql), which no package registry serves.
 * ZExpression replaces Zql's operator expression, written from its callers in
 * resourcecache/observer (getOperands on a WHERE expression).
 */
package org.gibello.zql;

import java.util.Vector;

/**
 * An operator applied to operands, e.g. "=" with (column, constant), AND/OR with two
 * sub-conditions, IN with (column, list), or a function call with its arguments.
 */
public class ZExpression implements ZExp {

	private static final long serialVersionUID = 1L;

	/** Operator of a parenthesised list of values, as in the right side of IN. */
	static final String LIST = ",";

	private final String operator;

	/** True when operator is a function name and the operands its arguments. */
	private final boolean function;

	private final Vector<ZExp> operands = new Vector<ZExp>();

	ZExpression(String operator) {
		this(operator, false);
	}

	ZExpression(String operator, boolean function) {
		this.operator = operator;
		this.function = function;
	}

	void addOperand(ZExp operand) {
		operands.addElement(operand);
	}

	/** The operator, e.g. "=", "AND", "IN", or a function's name. */
	public String getOperator() {
		return operator;
	}

	/**
	 * Operands in source order (Vector of ZExp). A comparison "a = 'x'" has the column a and the
	 * constant 'x'; AND and OR always have two operands (a AND b AND c is (a AND b) AND c); IN has
	 * the tested expression and the list.
	 */
	public Vector getOperands() {
		return operands;
	}

	/**
	 * SQL text of the expression, in parentheses unless it is a function call or a list.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (function || LIST.equals(operator)) {
			if (function) {
				sb.append(operator);
			}
			sb.append('(');
			for (int i = 0; i < operands.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(operands.elementAt(i));
			}
			return sb.append(')').toString();
		}
		sb.append('(');
		if (operands.size() == 1) {
			if (operator.startsWith("IS ")) {
				sb.append(operands.elementAt(0)).append(' ').append(operator);
			} else {
				sb.append(operator).append(' ').append(operands.elementAt(0));
			}
		} else if (operator.endsWith("BETWEEN") && operands.size() == 3) {
			sb.append(operands.elementAt(0)).append(' ').append(operator).append(' ')
					.append(operands.elementAt(1)).append(" AND ").append(operands.elementAt(2));
		} else {
			for (int i = 0; i < operands.size(); i++) {
				if (i > 0) {
					sb.append(' ').append(operator).append(' ');
				}
				sb.append(operands.elementAt(i));
			}
		}
		return sb.append(')').toString();
	}
}
