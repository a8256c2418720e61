package com.huawei.dsm.mail.manager.fingerpaint.operator;

import com.huawei.dsm.mail.element.IElement;
import com.huawei.dsm.mail.element.Text;
import com.huawei.dsm.mail.layer.Layer;

/**
 * Manager class of operator
 * 
 * 
 */
public class OperateManager
{

	/**
	 * Holds one cached operator per element type, indexed 0 to 13; slots fill lazily on first
	 * request.
	 */
	private ElementOperator[] mOperates;
	private static OperateManager mInstance;
	//用于实现单列模式
	/**
	 * 获取该类的一个实例
	 */
	public static OperateManager getInstance()
	{
		// Not synchronized, so concurrent first calls could each create an instance.
		if (mInstance == null)
		{
			mInstance = new OperateManager();
		}
		return mInstance;
	}
	/**
	 * 清除该类的一个实例
	 */
	public static void cleanInstance()
	{
		if (mInstance != null)
		{
			// The bound COUNT_OPERATE matches the array size set in the constructor, so every slot
			// is cleared before the instance is dropped.
			for (int i = 0, len = IElement.COUNT_OPERATE; i < len; i++)
			{
				IOperator operate = mInstance.mOperates[i];
				if (operate != null)
				{
					operate.clear();
				}
			}
			// Dropping the instance means the next getInstance builds a fresh manager with an
			// empty cache.
			mInstance = null;
		}
	}
	/**
	 * 构造OperateManager实例对象
	 */
	private OperateManager()
	{
		mOperates = new ElementOperator[IElement.COUNT_OPERATE];
	}
	/**
	 * 获取Operator
	 * @param element
	 * @param layer
	 * @return 对应类型的ElementOperator,参数为空或类型越界时返回null
	 */
	public ElementOperator getOperator(IElement element, Layer layer)
	{
		if (element == null || layer == null)
		{
			return null;
		}

		// TYPE_TEXT is split by handwriting flag: handwritten text keeps TYPE_TEXT, printed text
		// is remapped to TYPE_TEXT_NORMAL, so each gets its own operator.
		int type = element.getType();
		if (IElement.TYPE_TEXT == type && !((Text) element).isHandwritingText())
		{
			type = IElement.TYPE_TEXT_NORMAL;
		}
		else if (IElement.TYPE_TEXT == type)
		{
			type = IElement.TYPE_TEXT;
		}

		// Types outside 0..13 would overflow the cache array, so they return null.
		if (type < 0 || type >= IElement.COUNT_OPERATE)
		{
			return null;
		}

		ElementOperator operate = mOperates[type];
		if (operate == null)
		{
			// The factory returns null for unmapped types such as 0, 5, 8, 11 or 12, so null is
			// returned for them.
			operate = OperatorFactory.getOperator(type);
			mOperates[type] = operate;
			if (operate == null)
			{
				return null;
			}
		}

		// The cached operator is shared, so each call rebinds it to the given element and layer,
		// replacing the previous binding.
		operate.setElement(element).setLayer(layer);
		return operate;
	}
	/**
	 * 获取HandwritingTextOperator
	 * @return HandwritingTextOperator
	 */
	public HandwritingTextOperator getHandwritingTextOperator()
	{
		// Uses the same slot as getOperator, so both paths share one handwriting operator.
		ElementOperator operate = mOperates[IElement.TYPE_TEXT];
		if (operate == null)
		{
			operate = OperatorFactory.getOperator(IElement.TYPE_TEXT);
			mOperates[IElement.TYPE_TEXT] = operate;
		}

		return (HandwritingTextOperator) operate;
	}
}
