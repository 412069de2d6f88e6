/*
 * Wraps a request body so that reading, writing or consuming it sets consumed on the owning
 * EntityEnclosingRequestWrapper, whose isRepeatable then turns false unless the wrapped body is
 * itself repeatable.
 */
package org.apache.a.h.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

final class EntityWrapper extends org.apache.http.entity.HttpEntityWrapper {

    final EntityEnclosingRequestWrapper request;

    EntityWrapper(EntityEnclosingRequestWrapper request, HttpEntity wrapped) {
        super(wrapped);
        this.request = request;
    }

    @Override
    public final void consumeContent() throws IOException {
        // The flag is set before delegating, so it stays true even if the wrapped call throws.
        request.consumed = true;
        super.consumeContent();
    }

    @Override
    public final InputStream getContent() throws IOException {
        request.consumed = true;
        return super.getContent();
    }

    @Override
    public final void writeTo(OutputStream outstream) throws IOException {
        request.consumed = true;
        super.writeTo(outstream);
    }

}
