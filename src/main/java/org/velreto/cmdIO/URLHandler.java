package org.velreto.cmdIO;

import java.net.URL;

public interface URLHandler
{
    /**
     * Whether or not this URLHandler handles a particular protocol.
     */
    public boolean handles();

    /**
     * handle a URL of an appropriate protocol.
     * 
     * @param u
     */
    public boolean handle(URL u);
}
