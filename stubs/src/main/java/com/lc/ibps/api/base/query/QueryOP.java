// Stand-in for the platform's filter operators: the ones this service uses.
package com.lc.ibps.api.base.query;

public enum QueryOP {
	EQUAL, LIKE, IN
}
