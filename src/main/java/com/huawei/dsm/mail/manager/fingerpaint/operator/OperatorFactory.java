package com.huawei.dsm.mail.manager.fingerpaint.operator;

/**
 * A factory of creating operator
 * 
 * 
 */

public final class OperatorFactory
{
	/**
	 * 静态方法
	 * 根据不同类型的创建相应的操作器--类似一个"路由器",根据不同类型进行不同的最小化实例对象操作.
	 * @param aElementType
	 * @return 相应不同类型的操作实例
	 */
	public static ElementOperator getOperator(int aElementType)
	{
		// Types with no case fall through to default and yield null; callers must handle that.
		ElementOperator result = null;
		switch (aElementType)
		{
		// Only types 1, 2, 3, 4, 6, 7, 9, 10 and 13 have operators; the case order has no effect.
		case 1: // rectangle
			result = new RectangleOperator();
			break;
		case 2: // circle
			result = new CircleOperator();
			break;
		case 9: // diamond
			result = new DiamondOperator();
			break;
		case 10: // heart
			result = new HeartOperator();
			break;
		case 13: // text bubbles
			result = new TextBubblesOperator();
			break;
		case 3: // triangle
			result = new TriangleOperator();
			break;
		case 4: // picture
			result = new PictureOperator();
			break;
		case 6: // handwriting text
			result = new HandwritingTextOperator();
			break;
		case 7: // printing text
			result = new TextOperator();
			break;
		default:
			break;
		}

		return result;
	}
}
