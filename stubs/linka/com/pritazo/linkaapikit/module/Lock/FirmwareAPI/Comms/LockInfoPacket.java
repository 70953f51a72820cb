// Stand-in for the Linka kit's LockInfoPacket: a lock's info report; LockConnectionService only keeps it.
package com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms;

public class LockInfoPacket {
}
