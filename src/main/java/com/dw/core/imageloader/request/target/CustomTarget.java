/*
 * Wraps another target through a strong reference that is held until setTarget replaces it or
 * unInit drops it. Its key joins the wrapped target's hash code and the index: hash 12345 with
 * index 2 gives "12345_2". Without a wrapped target, only the index is used.
 */
package com.dw.core.imageloader.request.target;

import com.dw.core.imageloader.request.RequestManager;

/**
 * 自定义Target的实现
 */
public class CustomTarget extends BaseTarget<ITarget<?>> {
	private ITarget<?> target;

	public void setTarget(ITarget<?> target) {
		this.target = target;
	}

	public CustomTarget(RequestManager rm, ITarget<?> target) {
		super(rm);
		this.target = target;
	}

	@Override
	public ITarget<?> getTarget() {
		return target;
	}

	@Override
	public String getKey() {
		if (target == null)
			return String.valueOf(getIndex());

		String key = String.valueOf(getIndex());
		try {
			key = target.hashCode() + "_" + getIndex();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	@Override
	public void unInit() {
		super.unInit();
		this.target = null;
	}

}
