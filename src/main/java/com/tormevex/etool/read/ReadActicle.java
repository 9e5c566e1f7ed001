package com.tormevex.etool.read;

import java.io.Serializable;

/**
 * A reading article; the comment screen only declares a field of this type.
 */
public class ReadActicle implements Serializable {
	private static final long serialVersionUID = 1L;
}
