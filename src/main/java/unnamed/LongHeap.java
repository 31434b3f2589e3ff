/*
 * Callers must keep size within the capacity passed in. add sifts a new value up past larger
 * parents, and poll removes values[0], the minimum, then sifts the former last value down, keeping
 * values[0..size) heap-ordered.
 */
package unnamed;

/** Binary min-heap of long values kept in an array. */
public class LongHeap {

	int size;
	long[] values;

	public LongHeap(int capacity ) {
		values = new long[capacity];
	}

	static public final int leftChild(int parent) {
		return (parent << 1) + 1;
	}

	static public final int rightChild(int parent) {
		return (parent << 1) + 2;
	}

	/**
	 * Precondition: size > 0. The moved last value stays readable at values[size] while the
	 * smaller child is pulled up.
	 */
	public long poll() {
		long result = values[0];
		size--;
		values[0] = values[size];
		int index = 0;
		while(leftChild(index) < size) {
			int lc = leftChild(index);
			int rc = rightChild(index);
			if(lc < size && values[rc] > values[lc]) {
				if(values[lc] > values[size]) break;
				values[index] = values[lc];
				values[lc] = values[size];
				index = lc;
			} else {
				if(values[rc] > values[size]) break;
				values[index] = values[rc];
				values[rc] = values[size];
				index = rc;
			}
		}
		return result;
	}

	/**
	 * The array never grows: adding at full capacity throws ArrayIndexOutOfBoundsException.
	 */
	public void add(long value) {
		values[size] = value;
		int index = size;
		int parent;
		while(index > 0) {
			parent = (index - 1) >> 1;
			if(values[index] < values[parent]) {
				values[index] = values[parent];
				values[parent] = value;
				index = parent;
			} else {
				break;
			}
		}
		size++;
	}

	@Override
	public String toString() {
		String result = "";
		for(int i = 0; i < size; i++) {
			result += values[i] + " ";
		}
		return result + "\n";
	}

}
