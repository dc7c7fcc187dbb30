package com.calvira.sdk.base;

/**
 * Base of the SDK's function modules.
 */
public abstract class XJBaseFunction {
}
