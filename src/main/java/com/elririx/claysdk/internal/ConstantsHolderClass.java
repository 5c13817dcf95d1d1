package com.elririx.claysdk.internal;

/**
 * Class without instances. We use it to collect constants from other classes and protect from
 * instantiation.
 */
abstract class ConstantsHolderClass {

    /**
     * Every subclass constructor implicitly calls this, so any attempt to instantiate a holder
     * class fails at runtime.
     */
    ConstantsHolderClass() {
        throw new IllegalStateException(this.getClass().getSimpleName() + " constants class");
    }
}
