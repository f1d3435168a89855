package com.sytalor.im.model;

import java.io.Serializable;

public class DiggItem implements Serializable {
	private static final long serialVersionUID = -3673918152624739301L;

	public String userId, show_name;
}
