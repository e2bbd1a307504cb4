// Stand-in for the org.xmeta host engine's i18n resource: nothing is called on it here.
package org.xmeta.util;

public class UtilResource {
}
