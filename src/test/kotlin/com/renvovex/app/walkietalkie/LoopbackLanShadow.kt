package com.renvovex.app.walkietalkie

import java.net.InetAddress
import java.net.MulticastSocket
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Test shadow: keeps the engine's LAN traffic on this machine. No group is joined, and frames go to
 * the loopback broadcast address, which every engine bound to the port on this host receives.
 */
@Implements(WalkieTalkieEngine::class)
class LoopbackLanShadow {
    @Implementation
    protected fun joinAllMulticastInterfaces(ms: MulticastSocket, groupAddr: InetAddress) = Unit

    @Implementation
    protected fun resolveLanTargets(): List<InetAddress> = listOf(InetAddress.getByName("127.255.255.255"))
}
