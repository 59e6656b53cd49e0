/*
 * Checked exception thrown by the view query and paging code, with the four standard Exception
 * constructors.
 */
package com.pelnetro.ucap.viewimpl;

public class ViewException extends Exception{
    private static final long serialVersionUID = 1L;

    public ViewException() {
        super();
    }

    public ViewException(String msg){
        super(msg);
    }

    public ViewException(String message, Throwable cause) {
        super(message, cause);
    }

    public ViewException(Throwable cause) {
        super(cause);
    }

}
