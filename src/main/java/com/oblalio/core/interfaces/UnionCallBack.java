/*
 * A generic result channel: onSuccess carries a value of type T, and onFailure carries a message.
 */
package com.oblalio.core.interfaces;

public interface UnionCallBack<T> {

    void onSuccess(T t);

    void onFailure(String msg);
}
