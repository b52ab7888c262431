/*
 * Base for the factory interfaces. It defines the checked FactoryException that their
 * createInstance methods declare, and its subtype UnsupportedTypeException.
 */
package com.ti.uia.host.core;

public interface IFactory {
    class FactoryException  extends Exception{

        private static final long serialVersionUID = 1L;

        public  FactoryException(){}

        public FactoryException(String msg) {
            super(msg);
        }

        public FactoryException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * Extends FactoryException, so a catch of FactoryException also receives this subtype.
     */
    class  UnsupportedTypeException extends FactoryException{
        private static final long serialVersionUID = 1L;
        public UnsupportedTypeException(){}

        public UnsupportedTypeException(String msg) {
            super(msg);
        }

        public UnsupportedTypeException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

}
