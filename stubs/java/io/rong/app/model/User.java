// Stand-in for the RongCloud IMKit demo's user model io.rong.app.model.User (demo code not in this
// tree). The app names it only as the type argument of an unused request field in RongCloudEvent.
package io.rong.app.model;

public class User {
}
