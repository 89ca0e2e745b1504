// Stand-in for PinnedSectionItemDecoration's OnHeaderClickListener (not served); the project calls none of its members.
package e.j.a.e;

public interface b_2 {
}
