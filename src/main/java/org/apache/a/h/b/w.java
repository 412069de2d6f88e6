package org.apache.a.h.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.a.k_2;

final class w extends org.apache.a.g.f {

    final v a;

    w(v request, k_2 wrapped) {
        super(wrapped);
        this.a = request;
    }

    @Override
    public final void h() throws IOException {
        a.d = true;
        super.h();
    }

    @Override
    public final InputStream f() {
        a.d = true;
        return super.f();
    }

    @Override
    public final void a(OutputStream outstream) throws IOException {
        a.d = true;
        super.a(outstream);
    }

}
