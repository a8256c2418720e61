package com.huawei.dsm.mail.manager.fingerpaint.operator;

import com.huawei.dsm.mail.element.IElement;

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
		// Only the types below have operators; the case order has no effect.
		case IElement.TYPE_RECTANGLE:
			result = new RectangleOperator();
			break;
		case IElement.TYPE_CIRCLE:
			result = new CircleOperator();
			break;
		case IElement.TYPE_DIAMOND:
			result = new DiamondOperator();
			break;
		case IElement.TYPE_HEART:
			result = new HeartOperator();
			break;
		case IElement.TYPE_TEXTBUBBLES:
			result = new TextBubblesOperator();
			break;
		case IElement.TYPE_TRIANGLE:
			result = new TriangleOperator();
			break;
		case IElement.TYPE_PICTURE:
			result = new PictureOperator();
			break;
		case IElement.TYPE_TEXT: // handwriting text
			result = new HandwritingTextOperator();
			break;
		case IElement.TYPE_TEXT_NORMAL: // printing text
			result = new TextOperator();
			break;
		default:
			break;
		}

		return result;
	}
}
