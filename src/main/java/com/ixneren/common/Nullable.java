package com.ixneren.common;

/**
 * Marks a variable / parameter / return value to be nullable. It is useful for documenting code. It's just a marking, there's no code enforcing it - you can assign a null to it, even if it was marked as
 * @Nullable or not - it won't matter.
 */
public @interface Nullable {

}
