#!/bin/sh
# runs after the hello feature: its file is already there
cp /hello.txt /local.txt
