package com.galrodor.push;

import java.io.Serializable;
import java.util.HashSet;

/**
 * The ids of the messages already shown, kept as a serialized file by MessageStore.
 */
public class IdStore implements Serializable {
    /**
     * Fixed so that files written earlier still deserialize after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public HashSet<Integer> ids = new HashSet<Integer>();
}
