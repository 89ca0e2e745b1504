// Stand-in for Alibaba AppMonitor's log-field names under their shipped short name e.a.a.a.g.a.
package e.a.a.a.g;

public enum a {
    APPKEY
}
