/*
 * Holds the integer binding strength of each operator, where a smaller number binds tighter. The
 * levels run from a grouped expression at 1, unary operators at 3, multiplication at 5 and
 * addition at 6 up to logical OR at 14. Operator.insertPostOperator compares these values, so
 * operators that share a number, such as Multiply, Divide and Modulus, associate left to right.
 */
package com.ti.dvt.datamodel.expressionParser;

/*
 * Enables Pemdas to be implemented so the correct order of operations gets performed during expression parsing
 */
class Precedence
{
	static final int Group							=1;		
	static final int BitField                     = 2;

	static final int Array							=2;
	static final int Scope							=2;
	
	static final int Plus							=3;
	static final int Minus							=3;
	static final int Not							=3;
	static final int LogicalNot					=3;
	static final int TypeCast						=4;
	static final int Multiply						=5;
	static final int Divide						=5;
	static final int Modulus						=5;
	static final int Add							=6;
	static final int Subtract						=6;
	static final int ShiftLeft				=7;
	static final int ShiftRight				=7;
	static final int LessThan						=8;
	static final int LessThanEqual			=8;
	static final int GreaterThan				=8;
	static final int GreaterThanEqual		=8;
	static final int Equal						=9;
	static final int NotEqual					=9;
	static final int Like              		=9;
	static final int Contains          =9;
	static final int BitwiseAND				=10;
	static final int BitwiseXOR				=11;
	static final int BitwiseOR				=12;
	static final int LogicalAND					=13;
	static final int LogicalOR					=14;
	/**
	 * This level is higher than every other, so any operator compared against a node of this
	 * precedence ranks below it and descends into that node's right operand.
	 */
	static final int Conditional	=1000;	

	
}
