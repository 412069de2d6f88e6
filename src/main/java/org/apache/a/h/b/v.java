package org.apache.a.h.b;

import org.apache.a.e_2;
import org.apache.a.k_2;
import org.apache.a.l_2;

/**
 * Wrapper class for an {@link l_2} to help with
 * handling 'Expect: 100-continue' handshaking.
 */
@Deprecated
public final class v extends aa implements l_2 {

    private k_2 c;
    boolean d;

    /**
     * @param request  The request you wish to send
     * @throws org.apache.a.ab
     */
    public v(l_2 request)
        throws org.apache.a.ab {

        super(request);
        a(request.b());
    }

    @Override
    public final k_2 b() {

        return c;
    }

    /**
     * @param entity k_2 to wrap
     */
    @Override
    public final void a(k_2 entity) {
        c = entity != null ? new w(this, entity) : null;
        d = false;
    }

    @Override
    public final boolean a() {
        e_2 expectheader = c("Expect");
        return expectheader != null && "100-continue".equalsIgnoreCase(expectheader.d());

    }

    @Override
    public final boolean j() {
        return c == null || c.b() || !d;
    }

}
