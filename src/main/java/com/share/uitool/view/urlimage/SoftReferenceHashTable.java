/*
 * Maps keys to values through soft references, so the garbage collector may clear cached values
 * when memory runs low. get removes an entry once its value has been cleared, while put and remove
 * return the previous value only if it is still reachable.
 */
package com.share.uitool.view.urlimage;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 一个使用SoftReferences的Map实现。这泛型类根据SoftReferences去掉对于引用的对象的引用。
 * 为这个类使用一个ClassLoader将会持有ClassLoader引用，并且类可能不会被卸载，即使不再需要。
 *
 * 为了减缓这个类可能引起的去掉的事实：在一个Android程序中，前面有图片数据，让我们结束了与这些对象的使用。
 * 持有这种对象的SoftReferences将意味着图片会再次被马上释放。
 * 使用一个普通的HashTable。
 *
 * 理想情况下，应该来跟踪内容状态的真正引用，并只选择性的使用一个SoftRefernce.
 *
 */
public class SoftReferenceHashTable<K, V> {
	Hashtable<K, SoftReference<V>> mTable = new Hashtable<K, SoftReference<V>>();
	public V put(K key, V value) {
		SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
		return old == null ? null : old.get();
	}
	public V get(K key) {
		SoftReference<V> val = mTable.get(key);
		V ret = null;
		if (val == null)
			ret = null;
		else {
			ret = val.get();
			if (ret == null)
				mTable.remove(key);
		}
		return ret;
	}
	public V remove(K k) {
		SoftReference<V> v = mTable.remove(k);
		return v == null ? null : v.get();
	}
}
