// Stand-in for the Linka kit's LockContextPacket: a lock's context report; LockConnectionService only keeps it.
package com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms;

public class LockContextPacket {
}
