package com.dw.btime.engine;

public class Config {
}
