package org.apache.a.h.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

final class w extends org.apache.http.entity.HttpEntityWrapper {

    final v a;

    w(v request, HttpEntity wrapped) {
        super(wrapped);
        this.a = request;
    }

    @Override
    public final void consumeContent() throws IOException {
        a.d = true;
        super.consumeContent();
    }

    @Override
    public final InputStream getContent() throws IOException {
        a.d = true;
        return super.getContent();
    }

    @Override
    public final void writeTo(OutputStream outstream) throws IOException {
        a.d = true;
        super.writeTo(outstream);
    }

}
