/*
 * Gives subclasses a toString that lists their fields by reflection, in commons-lang's default
 * style.
 */
package com.brivibex.objects;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MSFObject {

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
	}
	
}
