// Stand-in for the analytics SDK's event service interface; Debian's aidl makes its Java.
package com.dortefen.wmda;

interface IEventService {
}
