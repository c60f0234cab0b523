// Stand-in for NoHttp's HTTP method enum, which no registry serves: the two methods the app uses.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
