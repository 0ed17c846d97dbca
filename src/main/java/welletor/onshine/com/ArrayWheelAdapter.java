package welletor.onshine.com;

/**
 * Wheel adapter over an array: each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] mItems;

	public ArrayWheelAdapter(T[] items) {
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	/**
	 * Returns null for an index outside the array.
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < mItems.length) {
			return mItems[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int nMax = 0;
		for (T item : mItems) {
			nMax = Math.max(nMax, item.toString().length());
		}
		return nMax;
	}
}
