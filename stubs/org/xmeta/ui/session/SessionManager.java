// Stand-in for the org.xmeta host engine's SessionManager: the calls the host makes.
package org.xmeta.ui.session;

import org.xmeta.ActionContext;

public abstract class SessionManager {
	public abstract Session get(ActionContext actionContext);

	public abstract Session delete(ActionContext actionContext);

	public abstract boolean accept(ActionContext actionContext);
}
