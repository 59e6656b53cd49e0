package com.pelnetro.ucap.resourcecache;

/**
 * Checked exception for cache lookups; getResourceCache throws it once the cache map has been
 * cleared.
 */
public class ResourceCacheException extends Exception
{

    /**
     * Fixed version id for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public ResourceCacheException()
    {
    }

    /**
     * Single argument constructor.
     * @param s A String containing message for the exception.
     */
    public ResourceCacheException(String s)
    {
        super(s);
    }

    /**
     * Constructor for specific exception and long description.
     * @param s A String containing message for the exception.
     * @param t A Throwable object containing long description for the exception.
     */
    public ResourceCacheException(String s, Throwable t)
    {
        super(s, t);
    }

    /**
     * Constructor for specific Throwable object through an exception.
     * @param t A Throwable object containing long description for the exception.
     */
    public ResourceCacheException(Throwable t)
    {
        super(t);
    }
}
