// Stand-in for the org.xmeta host engine's ActionContext: nothing is called on it here.
package org.xmeta;

public class ActionContext {
}
