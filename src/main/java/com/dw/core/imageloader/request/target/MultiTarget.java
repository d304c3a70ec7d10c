/*
 * Holds the wrapped target through a weak reference, so getTarget returns null before any target
 * is set or once the target has been collected. Keys take the form hashCode_index, such as
 * "12345_2", and fall back to the bare index in those null cases.
 */
package com.dw.core.imageloader.request.target;

import com.dw.core.imageloader.request.RequestManager;

import java.lang.ref.WeakReference;

/**
 * Target
 * <p>
 * 在RequestManager中维护了Request的状态，key: target、value: request，主要是为了判断是不是要重新加载，因为如果原始的
 * request已经满足需求，则可以直接使用，而无需重新加载，同时还为了解决图片错位的问题。
 * <p>
 * <strong>因为RequestManager中的hashtable维护了target的引用，为了避免内存泄露问题，故<i>不能使用hard reference</i>中，
 * 而使用weak reference，这里要注意在cancel request后，同时要移除对应的request</strong>
 */
public class MultiTarget extends BaseTarget<ITarget<?>> {
	/**
	 * Stays null until a target is set, and its referent may itself become null after garbage
	 * collection.
	 */
	private WeakReference<ITarget<?>> target;

	public MultiTarget(RequestManager rm) {
		super(rm);
	}

	public MultiTarget(RequestManager rm, ITarget<?> target) {
		super(rm);
		this.target = new WeakReference<ITarget<?>>(target);
	}

	public MultiTarget(RequestManager rm, ITarget<?> target, int index) {
		this(rm, target);
		setIndex(index);
	}

	public void setTarget(ITarget<?> target) {
		this.target = new WeakReference<ITarget<?>>(target);
	}

	public void setTarget(ITarget<?> target, int index) {
		this.target = new WeakReference<ITarget<?>>(target);
		setIndex(index);
	}

	@Override
	public ITarget<?> getTarget() {
		return target != null ? target.get() : null;
	}

	@Override
	public String getKey() {

		if (target == null || target.get() == null) {
			return String.valueOf(getIndex());
		}

		String key = String.valueOf(getIndex());
		// The referent is read again here. If it was collected after the check above, the
		// resulting NullPointerException is caught and the index-only key is kept.
		try {
			key = target.get().hashCode() + "_" + getIndex();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	@Override
	public void unInit() {
		super.unInit();
		// After this, getTarget returns null and getKey falls back to the index.
		target = null;
	}
}
