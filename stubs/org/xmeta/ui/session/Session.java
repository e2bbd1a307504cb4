// Stand-in for the org.xmeta host engine's Session: the members the plug-in overrides.
package org.xmeta.ui.session;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public interface Session {
	Object getAttribute(Object name);

	void setAttribute(Object name, Object value);

	Object removeAttribute(Object key);

	Serializable getId();

	Date getStartTimestamp();

	Date getLastAccessTime();

	long getTimeout();

	void setTimeout(long maxIdleTimeInMillis);

	String getHost();

	void touch();

	void stop();

	Collection<Object> getAttributeKeys();
}
