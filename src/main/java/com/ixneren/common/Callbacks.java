package com.ixneren.common;

/**
 * Common interface for callbacks.
 */
public class Callbacks {

	/**
	 * Interface for basic callback implementation.
	 */
	public interface Callback<P> {
		public void callback(P parameter);
	}

	/**
	 * Interface for basic callback implementation (for 2 paramaters)
	 */
	public interface Callback2<P1, P2> {
		public void callback(P1 parameter1, P2 parameter2);
	}
	
	/**
	 * Interface for basic callback implementation (for 3 paramaters)
	 */
	public interface Callback3<P1, P2, P3> {
		public void callback(P1 parameter1, P2 parameter2, P3 parameter3);
	}
	
	/**
	 * Interface for basic callback implementation (for 4 paramaters)
	 */
	public interface Callback4<P1, P2, P3, P4> {
		public void callback(P1 parameter1, P2 parameter2, P3 parameter3, P4 parameter4);
	}

	/**
	 * Interface for simple callback command implementation, with a return value.
	 */
	public interface CallBackWithReturnValue<RetValue, Param> {
		/**
		 * The type order is return type first, then parameter type. The interfaces above list
		 * parameter types only.
		 */
		public RetValue callback(Param parameter);
	}

}
