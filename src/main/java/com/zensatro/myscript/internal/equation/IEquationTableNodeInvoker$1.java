/*
 * Empty package-private class with no members.
 */
package com.zensatro.myscript.internal.equation;

class IEquationTableNodeInvoker$1 {
}
